console.log('Hello from ' + require('path').basename(process.cwd()) + ', node ' + process.version);
console.error('args: ' + JSON.stringify(process.argv.slice(2)));
